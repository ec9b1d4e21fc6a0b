// Stand-in for the Appboy SDK's com.appboy.enums.Gender.
package com.appboy.enums;

public enum Gender {
	MALE, FEMALE
}
