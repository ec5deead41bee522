package com.obrevio.tinyscanfree;

/**
 * The pass-code screen, reached only when pref isSetPass is true, which nothing in this version
 * writes.
 */
public class Activity_Login extends BaseActivity {
}
