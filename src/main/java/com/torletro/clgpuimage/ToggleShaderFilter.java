/*
 * Adds a public enabled flag, false by default, to the base GPU filter, and passes both base
 * constructors through.
 */
package com.torletro.clgpuimage;

public class ToggleShaderFilter extends BaseGpuFilter {
    public boolean enabled = false;

    public ToggleShaderFilter() {
        super();
    }

    public ToggleShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public boolean getEnabled() {
        return enabled;
    }
}
