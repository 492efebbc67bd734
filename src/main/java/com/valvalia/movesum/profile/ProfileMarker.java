/*
 * Declares ProfileMarker, an empty package-private class with no members.
 */
package com.valvalia.movesum.profile;

class ProfileMarker {
}
