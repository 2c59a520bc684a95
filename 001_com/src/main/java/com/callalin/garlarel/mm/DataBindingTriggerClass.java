/*
 * An empty class; it declares no fields, methods or behaviour.
 */
package com.callalin.garlarel.mm;

public class DataBindingTriggerClass {
}
