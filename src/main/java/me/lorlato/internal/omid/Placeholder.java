/*
 * Declares an empty package-private class with no members.
 */
package me.lorlato.internal.omid;

class Placeholder {}
