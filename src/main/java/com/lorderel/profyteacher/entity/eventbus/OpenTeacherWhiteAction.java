package com.lorderel.profyteacher.entity.eventbus;

/**
 * Describe 老师开启白板
 */
public class OpenTeacherWhiteAction {
}
