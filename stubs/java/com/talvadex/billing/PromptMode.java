package com.talvadex.billing;

/**
 * Stand-in: what the purchase screen asks for.
 */
public enum PromptMode {
    PROMPT_EMAIL
}
