/*
 * Declares an empty class with no members, supertype or constructor parameters.
 */
package com.lorderel.LorderelStudent.utils.permission

class PermissionActivity
