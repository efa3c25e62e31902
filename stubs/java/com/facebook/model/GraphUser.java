// Stand-in for the Facebook SDK 3.x: the signed-in user.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();

	String getUsername();
}
