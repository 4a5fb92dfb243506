package io.dcloud.feature.uniapp.ui.component;

import java.lang.annotation.*;

/** Stand-in for the uni-app runtime's prop annotation: the host finds a prop's setter by its name. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UniComponentProp {
    String name();
}
