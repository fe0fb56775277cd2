/* Stand-in for the Facebook SDK (sign-in service; its served SDK cannot sign in without Facebook's servers). */
package com.facebook;

public class GraphResponse {
}
