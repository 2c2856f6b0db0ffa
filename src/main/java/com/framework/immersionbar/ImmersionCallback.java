/*
 * Joins navigation-bar change callbacks and Runnable into one package-private type.
 */
package com.framework.immersionbar;

interface ImmersionCallback extends OnNavigationBarListener, Runnable {
}
