package com.lorsanex.xana.module.login;

/**
 * LoginActivity 的旧名字，界面和功能完全相同
 */
public class LoginActivity2 extends LoginActivity {
}
