/*
 * Plain holder for the four text parts of a push notification; the constructor takes them in body,
 * image URL, subtitle, title order.
 */
package com.seldedex.gcm;

public class NotificationMessage {
  public String body;
  public String imageUrl;
  public String subtitle;
  public String title;

  public NotificationMessage ( final String body, final String imageUrl,
                              final String subtitle, final String title ) {
    this.body = body;
    this.imageUrl = imageUrl;
    this.subtitle = subtitle;
    this.title = title;
  }
}
