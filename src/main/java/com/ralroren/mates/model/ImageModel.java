/*
 * Declares an empty model type with no fields or methods.
 */
package com.ralroren.mates.model;

public class ImageModel {
}
