package com.bravolin.zweet.tools;

/** Only the type of SetLocationOneActivity's unused field; nothing is called on it. */
public class GPSTracker {
}
