// Stand-in for the MobiMirage engine's bean MobiMirageCustomMethodBean: only a parameter type of the platform SDK hooks; no member is used.
package com.MobiMirage.sdk.bean;

public class MobiMirageCustomMethodBean {
}
