/*
 * Login event that passes its JSON payload up to EventBusEvent and adds nothing else.
 */
package com.bralalin.event;

/**
 * 用户登入事件
 */
public class LoginEvent extends EventBusEvent {

    public LoginEvent(Object json){
        super(json);
    }
}
