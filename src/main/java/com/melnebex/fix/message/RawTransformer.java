package com.melnebex.fix.message;

import com.melnebex.fix.configuration.FieldInfo;
import com.melnebex.fix.configuration.FieldInfos;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.dataactive.HasAttributesHelper;
import com.melnebex.util.dataactive.IHasAttributes;
import com.melnebex.util.text.number.NumberConversion;

import java.util.Hashtable;
import java.util.List;

/**
 * This transformer converts between a single FIX message in String or byte[] format and
 * a Message instance.  Optionally, it can create a Message instance with default
 * fields.
 */
public class RawTransformer implements ITransformer {

    public static final String ATTRIBUTE_CREATE_WITH_DEFAULT_FIELDS = "createWithDefaultFields";
    public static final boolean DEFAULT_CREATE_WITH_DEFAULT_FIELDS = true;


    public static final String DELIMITER = "\u0001";
    private static final String UNSUPPORTED =
         "Only supports conversion between single Messages and byte[]";

    private FieldInfos fieldInfos_;
    private boolean createWithDefaultFields = DEFAULT_CREATE_WITH_DEFAULT_FIELDS;

    private IHasAttributes attributeHelper = new HasAttributesHelper();

    public RawTransformer() {
        fieldInfos_ = FieldInfos.getInstance();
    }


    public void setAttributes(Hashtable attributes)
        throws Exception
    {
        this.attributeHelper.setAttributes(attributes);

        this.createWithDefaultFields = AttributeUtility.getBooleanAttribute(
            ATTRIBUTE_CREATE_WITH_DEFAULT_FIELDS, this.attributeHelper, DEFAULT_CREATE_WITH_DEFAULT_FIELDS);

    }



    public Message toMessage(Object source)
        throws IllegalArgumentException, UnsupportedOperationException
    {

      // convert the source to a byte array

      if (source instanceof String) {
          source = ((String)source).getBytes();
      }
      else if (source instanceof byte[]) {
          // keep it
      }
      else {
          throw new IllegalArgumentException(RawTransformer.UNSUPPORTED);
      }

      byte[] buf = (byte[])source;
      Message message = new Message(this.createWithDefaultFields);

      int tagEnd;
      int begin;
      int valueEnd;
      int tag;

      Field lastDataLength = null;
      boolean isDataField;
      FieldInfo fieldInfo;
      String valueString;
      byte[] data;
      int dataLength;
      Field field;
      int offset = 0;
      int length = buf.length;

      while (offset < length) {

          tagEnd = getTagEnd(buf, offset);
          tag = NumberConversion.bytesToPositiveInt(buf, offset, tagEnd - offset);
          offset = tagEnd;

          valueEnd = tagEnd;
          isDataField = false;
          data = null;

          fieldInfo = this.fieldInfos_.getFieldInfo(tag);

          // the following covers original data fields in the form
          // <tag>=<data field length><SOH><data field value><SOH> and
          // raw data fields (96, preceded by its length field 95) in the form
          // 96=<raw data><SOH>; data type 2 marks a data field

          if ( (tag == 96 && lastDataLength != null &&
                lastDataLength.getTagAsInt() == 95) ||
               (tag != 96 && fieldInfo.getDataType() == 2))
          {
              try {
                  dataLength = lastDataLength.getIntegerFieldValue();
              }
              catch (Exception e) {
                  throw new IllegalArgumentException("Data field found without data length field");
              }

              if (dataLength < 0 || dataLength > length - (tagEnd + 1)) {
                  throw new IllegalArgumentException("Data field length " + dataLength +
                      " does not fit in the message");
              }

              isDataField = true;
              data = new byte[dataLength];

              System.arraycopy(buf, tagEnd + 1, data, 0, dataLength);
              valueEnd += dataLength + 1;
          }
          else {
              valueEnd = getValueEnd(buf, valueEnd);
          }

          if (isDataField) {
              field = new Field(tag, data);
          }
          else {
              valueString = new String(buf, tagEnd + 1, valueEnd - tagEnd - 1);
              field = new Field(tag, valueString);

              // remember the last length field (data type 502), except BodyLength (9)
              if (tag != 9 &&
                  fieldInfo.getDataType() == 502) {

                  lastDataLength = field;
              }
          }

          offset = valueEnd + 1;

          message.addField(field);
      }

      return message;
    }


    // Returns the offset where the equals sign is found.

     private static int getTagEnd(byte[] source, int offset)
         throws IllegalArgumentException
     {
         int end = -1;
         int length = source.length;
         byte b;

         for (int ii = offset; ii < length; ++ii) {

             b = source[ii];

             if (b == '=') {
                 end = ii;
                 break;
             }
             else if (b == 1) { // SOH
                 throw new IllegalArgumentException("No '=' sign found for tag value pair");
             }
         }

         if (end == -1) {
             throw new IllegalArgumentException("No '=' sign found for tag value pair");
         }

         return end;
     }


     // Returns the offset where the SOH character is found.

      private static int getValueEnd(byte[] source, int offset)
          throws IllegalArgumentException
      {
          int end = -1;
          int length = source.length;

          for (int ii = offset; ii < length; ++ii) {

              if (source[ii] == 1) {
                  end = ii;
                  break;
              }
          }

          if (end == -1) {
              throw new IllegalArgumentException("No SOH found for value.");
          }

          return end;
      }







    public List toMessageList(Object source)
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException(RawTransformer.UNSUPPORTED);
    }



    public Object toObject(Message message)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        MessageFields fieldObjects = message.getFieldObjects();

        int numFields = fieldObjects.size();
        byte[][] fields = new byte[numFields][];

        for (int ii = 0; ii < numFields; ++ii) {
          fields[ii] = ((Field)fieldObjects.elementAt(ii)).getBytes();
        }

        return flatten(fields);
    }


    /**
     Creates a byte[] by copying the subarrays into a single array sequentially
     from first array to last.
     This assumes that each subarray is a tag value
     pair and ends with a SOH.
     */
    private static final byte[] flatten(byte[][] fields) {
        int outputLength = 0;
        int numFields = fields.length;
        int fieldLength;
        byte[] field;

        // get the length of the output array and initialize it

        for (int ii = 0; ii < numFields; ++ii) {
            outputLength += fields[ii].length;
        }


        byte[] byteArray = new byte[outputLength];

        // copy each array into the output array

        int offset = 0;

        for (int ii = 0; ii < numFields; ++ii) {
            field = fields[ii];
            fieldLength = field.length;

            System.arraycopy(field, 0, byteArray, offset, fieldLength);

            offset += fieldLength;
        }

        return byteArray;
    }


    public Object toObject(Message[] messages)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException(RawTransformer.UNSUPPORTED);
    }


    public List toObjectList(Message[] messages)
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException(RawTransformer.UNSUPPORTED);
    }
}
