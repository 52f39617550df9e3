package com.melnebex.util.jmx.modelmbean;

/**
 * Common interface of XMBean, XMBeanAttribute and XMBeanOperation. They read
 * no constants from it; their descriptor field names are written as literals.
 */
public interface XMBeanConstants
{
}
