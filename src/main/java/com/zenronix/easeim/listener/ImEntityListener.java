/*
 * Result callback for loading a list of ImEntity subtypes, or a failure message.
 */
package com.zenronix.easeim.listener;

import com.zenronix.easeim.entity.ImEntity;

import java.util.List;

public interface ImEntityListener {
    void onSuccess(List<? extends ImEntity> resources);

    void onFail(String msg);
}
