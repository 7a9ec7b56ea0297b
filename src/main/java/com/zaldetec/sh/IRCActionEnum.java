/*
 * Integer codes for SDK events, passed as the action to callClient. MainActivity forwards only the
 * login, pay, account-switch and rating codes.
 */
package com.zaldetec.sh;

public interface IRCActionEnum {
    int ACTION_INIT_SUCCESS = 1;
    int ACTION_INIT_FAIL = 2;
    int ACTION_LOGIN_SUCCESS = 3;
    int ACTION_LOGIN_FAIL = 4;
    int ACTION_ACCOUNT_SWITCH = 5;
    int ACTION_GAME_RELOAD = 6;
    int ACTION_PAY_SUCCESS = 7;
    int ACTION_PAY_FAIL = 8;
    int ACTION_SCREEN_ON = 9;
    int ACTION_SCREEN_OFF = 10;
    int ACTION_SCREEN_PRESENT = 11;
    int ACTION_RATING = 12;
}
