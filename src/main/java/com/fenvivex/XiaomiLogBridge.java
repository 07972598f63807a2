/*
 * Adapts the Xiaomi push SDK's logger interface onto Logger, writing both plain and throwable
 * messages at debug level under PUSHTAG.
 */
package com.fenvivex;

import com.fenvivex.util.Logger;

class XiaomiLogBridge implements com.xiaomi.a.a.c.a_2 {
        final HetSitApp app;

        XiaomiLogBridge(HetSitApp app) {
            this.app = app;
        }

        @Override
        public void a(String content) {
            Logger.debug(HetSitApp.PUSHTAG, content);
        }

        @Override
        public void a(String content, Throwable t) {
            Logger.debug(HetSitApp.PUSHTAG, content,t);
        }

    }
