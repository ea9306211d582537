package com.lorderel.profyteacher.entity.eventbus;

/**
 * For 直播间的用户动作
 */
public class UserInLiveAction {
}
