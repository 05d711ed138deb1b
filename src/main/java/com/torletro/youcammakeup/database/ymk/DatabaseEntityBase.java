/*
 * An empty abstract class with no members, so it only gives entity classes a common supertype.
 */
package com.torletro.youcammakeup.database.ymk;

public abstract class DatabaseEntityBase {
}
