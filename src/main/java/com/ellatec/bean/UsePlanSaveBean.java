/*
 * Adds nothing to PublicBean, so only status and message are carried.
 */
package com.ellatec.bean;

public class UsePlanSaveBean extends PublicBean {}
