package com.baidu.shucheng.net.api;

/** Paths of the book service's pages that the web screens treat specially. */
public class ApiPaths {

    /** The account pages (a web screen reloads one when it comes back, after a sign-in or a payment). */
    public static final String accountPath = "/account";
}
