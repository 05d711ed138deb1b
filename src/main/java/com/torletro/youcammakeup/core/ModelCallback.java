/*
 * Receives a model configuration; LiveVenusImpl implements it to rebuild its model helper.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.NonNull;

public interface ModelCallback {
    void setModelConfig(@NonNull VenusConfig.ModelConfig modelConfig);
}
