/*
 * Keeps the user's role (trainer, franchisor or unknown) in a static field and saves it in the
 * app's private preferences under KEY_ROLE. setRoleFromString parses the value, sets the role and
 * saves it. restoreRole loads the saved role only while the field is still unknown, so isTrainer
 * and isFranchisor give the same answer after the process has restarted.
 */
package com.ixberia.iom.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixberia.iom.IOMApplication;

public class RoleHelper {

    private static Role ROLE = Role.UNKNOWN;
    public static final String TRAINER = "TRAINER";
    public static final String FRANCHISOR = "FRANCHISOR";

    private static final String KEY_ROLE = "key_role";

    private RoleHelper() {

    }

    public static void restoreRole(Context context) {
        if (ROLE == null || ROLE == Role.UNKNOWN) {
            // This runs only while the role is unknown, so a role already set in this process is
            // never overwritten by the stored one.
            ROLE = getRoleFromString(context.getSharedPreferences(IOMApplication.PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ROLE, ""));
        }
    }

    public static void setRoleFromString(Context context, String value) {
        ROLE = getRoleFromString(value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(IOMApplication.PREFERENCES, Context.MODE_PRIVATE);
        // The enum name is stored, such as "TRAINER", which getRoleFromString parses back to the
        // same role; apply writes to disk in the background.
        sharedPreferences.edit().putString(KEY_ROLE, ROLE.name()).apply();
    }

    private static Role getRoleFromString(String value) {
        Role restoredRole = Role.UNKNOWN;
        // The value is trimmed and compared ignoring case, so " trainer " yields TRAINER; any
        // other text yields UNKNOWN.
        value = value.trim();
        if (TRAINER.equalsIgnoreCase(value)) {
            restoredRole = Role.TRAINER;
        } else if (FRANCHISOR.equalsIgnoreCase(value)) {
            restoredRole = Role.FRANCHISOR;
        }
        return restoredRole;
    }

    public static boolean isTrainer() {
        return ROLE == Role.TRAINER;
    }

    public static boolean isFranchisor() {
        return ROLE == Role.FRANCHISOR;
    }

    public enum Role {TRAINER, FRANCHISOR, UNKNOWN}
}
