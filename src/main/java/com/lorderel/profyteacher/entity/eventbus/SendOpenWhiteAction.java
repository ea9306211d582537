package com.lorderel.profyteacher.entity.eventbus;

/**
 * Describe 给学生发送开启白板的动作
 */
public class SendOpenWhiteAction {
}
