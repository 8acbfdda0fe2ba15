/*
 * Stand-in for the platform's activation client interface, which is not part of this project.
 * Nothing here calls a member of it, so it declares none.
 */
package com.telmedor.platform.activation;

/**
 * Interface of the clients of the platform's activation service.
 */
public interface ActivationClientIf {
}
