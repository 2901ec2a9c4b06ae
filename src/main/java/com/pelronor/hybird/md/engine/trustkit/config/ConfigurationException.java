/*
 * Unchecked, final exception that carries only a message describing the configuration problem.
 */
package com.pelronor.hybird.md.engine.trustkit.config;

public final class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }

}
