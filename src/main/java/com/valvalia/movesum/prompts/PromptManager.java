package com.valvalia.movesum.prompts;

import com.valvalia.movesum.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for displaying prompts to the user.
 *
 * Only a single prompt is shown at a time.
 */
public class PromptManager {
    private static PromptManager instance;
    private List<PromptRule> rules = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PromptManager getInstance() {
        if (instance == null) {
            instance = new PromptManager();
        }

        return instance;
    }

    private PromptManager() {

    }

    /**
     * Rules are checked in insertion order, so earlier rules take priority. Duplicates are not
     * filtered.
     */
    public PromptManager addRule(PromptRule rule) {
        rules.add(rule);

        return this;
    }

    /**
     * Shows the first eligible rule within the list of rules
     * @return True of a rule was eligible and shown, otherwise false.
     */
    public boolean showFirstEligible(BaseActivity activity) {
        // Find first eligible rule
        for (PromptRule rule: rules) {
            // Stops at the first match, so at most one prompt is shown per call.
            if (rule.shouldShow(activity)) {
                rule.show(activity);
                return true;
            }
        }

        return false;
    }
}
