/* Stand-in for the IronSource SDK's Placement (see IronSource): the stand-in has no placements to describe. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
