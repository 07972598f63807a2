package com.xiaomi.a.a.c;

/** Stand-in for Xiaomi push's LoggerInterface, under the name the app calls: a(msg) logs, a(msg, t) logs with a throwable. */
public interface a_2 {

    void a(String content);

    void a(String content, Throwable t);
}
