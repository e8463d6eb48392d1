/*
 * Jackson-mapped description of camera decorations: top-level effects, face count, camera ID,
 * watermark and accessories, each in a small nested type. Unknown JSON keys are skipped when
 * reading, and each field's inclusion rule decides whether writing emits it.
 */
package com.renvofen.cam.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DecorationModel {

  //attributes
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Mask mask;
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Foreground foreground;
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public VideoFilter videoFilter;
  /**
   * ALWAYS means the output carries beautify even when it is 0.0.
   */
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public double beautify;
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Avatar avatar;
  /**
   * NON_DEFAULT here, unlike its NON_NULL siblings; a null faceDeform is left out when written.
   */
  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
  public FaceDeform faceDeform;
  /**
   * Written even when 0, and a key missing on reading leaves the field at 0.
   */
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  @JsonProperty("faceNum")
  public int faceNum;
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  @JsonProperty("cameraID")
  public int cameraID;


  /**
   * Boxed, so it has three states; NON_DEFAULT omits it when null or false.
   */
  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
  public Boolean points;
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public String update;
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Watermark watermark;
  /**
   * A null list drops the key, while an empty list is still written as [].
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("accessory")
  public ArrayList<Accessory> accessory;

  //sub-attributes
  @JsonIgnoreProperties(ignoreUnknown=true)
  public static class Mask {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String type;
  }

  @JsonIgnoreProperties(ignoreUnknown=true)
  public static class Foreground {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String type;
  }

  @JsonIgnoreProperties(ignoreUnknown=true)
  public static class VideoFilter {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String fname;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String type;
  }

  @JsonIgnoreProperties(ignoreUnknown=true)
  public static class Avatar {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String type;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Watermark {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String pic;
  }

  /**
   * No inclusion rule, so type follows the mapper's default and may be written as null.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Accessory {
    @JsonProperty("type")
    public String type;
  }

  /**
   * Each measure is omitted when zero, so a FaceDeform with no changes serializes as an empty
   * object.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class FaceDeform {
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double slim;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double bigEye;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public int jaw;
  }

}
