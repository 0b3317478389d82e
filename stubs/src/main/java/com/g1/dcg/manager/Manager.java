// Stand-in for the hosting platform: marks a bean that the server publishes. Here the host
// stand-in (standin.HostStandIn) publishes the resource itself.
package com.g1.dcg.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Manager
{
}
