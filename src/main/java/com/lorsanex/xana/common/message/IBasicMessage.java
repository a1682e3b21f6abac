/*
 * Empty marker interface, implemented by BaseMessage, with no members.
 */
package com.lorsanex.xana.common.message;

public interface IBasicMessage
{

}
