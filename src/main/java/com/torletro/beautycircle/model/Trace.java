/*
 * A Model subclass that declares no members of its own.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class Trace extends Model {
}
