/*
 * Callback contract for app-wide foreground and background transitions.
 */
package com.dalvolor.base;

public interface ApplicationSwitchMonitor {

    void applicationEnterForeground();// app应用程序已经被切换到前台

    void applicationEnterBackground();// app应用程序已经被切换到后台
}
