package com.minevo.arepay.utils.inject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @Inject fields of a target, private ones included, with the view of the given id.
 * An id missing from the layout leaves the field null.
 */
public class InjectUtil {

    /**
     * @param withSuper also fill the fields declared in the activity's superclasses
     */
    public static void injectActivityFields(Activity activity, boolean withSuper) {
        Class<?> c = activity.getClass();
        // getDeclaredFields skips inherited fields, so each superclass needs its own pass. Without
        // withSuper only the activity's own class is scanned. The loop stops at Activity or at the
        // top of the hierarchy.
        do {
            inject(activity, c, activity.getWindow().getDecorView());
            c = c.getSuperclass();
        } while (withSuper && c != null && c != Activity.class);
    }

    public static void injectDialogFields(Dialog dialog) {
        inject(dialog, dialog.getClass(), dialog.getWindow().getDecorView());
    }

    public static void injectObjectFields(Object target, View root) {
        inject(target, target.getClass(), root);
    }

    private static void inject(Object target, Class<?> c, View root) {
        for (Field field : c.getDeclaredFields()) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            try {
                // Lets private fields be set. A field whose type does not fit the found view
                // throws IllegalArgumentException, which is not caught here.
                field.setAccessible(true);
                field.set(target, root.findViewById(inject.value()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
