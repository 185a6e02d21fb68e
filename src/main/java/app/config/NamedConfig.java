/*
 * Contract for config types that give a name through name().
 */
package app.config;

public interface NamedConfig {

    public String name();
}
