/*
 * Final class with no members, so it holds nothing and cannot be extended.
 */
package com.renvivel.signup;

public final class SignupConstantsU {
}
