/*
 * Declares an empty, package-private final class with no members.
 */
package jp.fenretro.sdk.auth;

final class Placeholder {
}
