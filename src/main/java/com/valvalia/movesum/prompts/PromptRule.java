package com.valvalia.movesum.prompts;

import android.support.annotation.NonNull;

import com.valvalia.movesum.main.BaseActivity;

/**
 * Base class for prompt rules, which are responsible for handling prompts
 */
public abstract class PromptRule {
    /**
     * PromptManager calls show only after this returns true for the same activity.
     */
    abstract boolean shouldShow(@NonNull BaseActivity activity);
    abstract void show(@NonNull BaseActivity activity);
}
