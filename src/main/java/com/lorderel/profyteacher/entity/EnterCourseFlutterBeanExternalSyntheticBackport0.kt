/*
 * Declares a public final class with no members beyond its default constructor.
 */
package com.lorderel.profyteacher.entity

class `EnterCourseFlutterBean$$ExternalSyntheticBackport0`
