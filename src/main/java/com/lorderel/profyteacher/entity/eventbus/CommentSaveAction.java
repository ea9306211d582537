/*
 * A marker event with no fields or behavior; its type is the whole message.
 */
package com.lorderel.profyteacher.entity.eventbus;

public class CommentSaveAction {
}
