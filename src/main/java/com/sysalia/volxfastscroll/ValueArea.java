package com.sysalia.volxfastscroll;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks the field of an object class that holds the value of this object, for eg. in case of names
// {"xyz","abc}, you want to see alphabets A,B,C, so the title we send in Object model will be "xyz"
// but we want to see 'X', so that is why we have this annotation.
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface ValueArea {
}
