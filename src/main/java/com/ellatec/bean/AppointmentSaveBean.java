/*
 * Adds nothing to AppointmentViewBean and holds the same single appointment field.
 */
package com.ellatec.bean;

public class AppointmentSaveBean extends AppointmentViewBean {}
