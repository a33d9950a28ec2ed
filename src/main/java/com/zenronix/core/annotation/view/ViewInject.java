package com.zenronix.core.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注需要自动注入的控件字段：id 为控件 id，click / itemClick 为宿主中处理点击的方法名。
 * 由 {@link com.zenronix.core.FinalActivity#injectViews(Object, android.view.View)} 在运行时读取。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    /** 点击处理方法名，方法参数为 (View)。 */
    String click() default "";

    /** 列表项点击处理方法名，方法参数为 (AdapterView, View, int, long)。 */
    String itemClick() default "";
}
