package com.branoro.core;

/**
 * The org directory's calls of the older screens (kept in OrganizationCore).
 */
public interface OrganizationCoreCompat {
}
