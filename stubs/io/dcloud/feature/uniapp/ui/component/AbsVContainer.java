package io.dcloud.feature.uniapp.ui.component;

/** Stand-in for the uni-app runtime's parent container type. */
public class AbsVContainer {
}
