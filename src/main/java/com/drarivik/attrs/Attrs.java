/*
 * Empty final class with only a public no-argument constructor.
 */
package com.drarivik.attrs;

public final class Attrs
{
  public Attrs()
  {
  }
}
