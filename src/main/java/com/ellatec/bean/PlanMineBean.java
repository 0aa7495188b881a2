/*
 * Adds no members and has the same shape as PlanSeachBean under another name.
 */
package com.ellatec.bean;

public class PlanMineBean extends PlanSeachBean {}
