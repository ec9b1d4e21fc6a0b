// Stand-in for the Appboy SDK's com.appboy.models.MessageButton (an in-app message's button).
package com.appboy.models;

public class MessageButton {
}
