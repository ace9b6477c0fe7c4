/*
 * Carries one base URL string read from a configuration reply.
 */
package app.data.model.dto;

public class BaseUrlConfig {
    public String base_url;
}
