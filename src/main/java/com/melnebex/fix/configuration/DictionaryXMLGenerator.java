/*
 * Turns an IDictionary into XML text and, run from the command line, writes one such file for each
 * dictionary built from a repository directory. main asks RepositoryDictionariesFactory for the
 * dictionaries, then, for each one, creates a new generator and writes the result of toXMLFile to
 * the output directory as the lowercased dictionary name plus ".xml". toXMLFile writes fields,
 * then field groups, then messages into one StringBuffer, sorting each list, and the field values,
 * with its comparator first. getFieldTypeAsString and escapeAmp supply type names and ampersand
 * escaping along the way. The generator keeps no instance state between calls.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IMessageComponent;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.args.Args;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>This class weaves together the static dictionary repositories and provides
 * a way to output those as a single dictionary file.</p>
 *
 */
public class DictionaryXMLGenerator {

    /** The logger. */
    static Class dictionaryXMLGeneratorClass;
    /**
     * The class object is resolved through loadClass once and cached in
     * dictionaryXMLGeneratorClass, which the logger lookup checks first.
     */
    private static ILogger logger = LoggerManager.getLogger((dictionaryXMLGeneratorClass == null) ? (dictionaryXMLGeneratorClass = loadClass("com.melnebex.fix.configuration.DictionaryXMLGenerator")) : dictionaryXMLGeneratorClass);

    /**
     * @param dictionary the dictionary to convert
     * @return An XML representation of the given dictionary
     */
    public String toXMLFile(IDictionary dictionary) {

        // Builds the whole document in memory. The output starts at a two-space indent with no XML
        // declaration. Only field descriptions are filtered. Field and value names, descriptions
        // and aliases have '&' written as "&amp;"; values are written exactly as the dictionary
        // returns them.
        StringBuffer buffer = new StringBuffer();
        // Every element line ends with the platform line separator, and each closed Field,
        // FieldGroup and Message gets an extra one, leaving a blank line between entries.
        String separator = System.getProperty("line.separator");
        String indent1 = "  ";
        String indent2 = "    ";
        String indent3 = "      ";

        // Dictionary
        buffer.append(indent1).append("<Dictionary").append(" name=\"").append(dictionary.getName())
                .append("\" description=\"").append(dictionary.getDescription()).append("\" >")
                .append(separator);

        // Fields
        List fieldInfos = dictionary.getFieldInfos().getFieldInfosAsList();
        // Sorting reorders the list that getFieldInfosAsList returned in place, so fields come out
        // in the order FieldInfoComparator gives.
        Collections.sort(fieldInfos, new FieldInfoComparator());
        for (Iterator iterator = fieldInfos.iterator(); iterator.hasNext();) {
            IFieldInfo thisFieldInfo = (IFieldInfo) iterator.next();
            // Double quotes, angle brackets and apostrophes are removed before '&' is escaped, so
            // 'Side "buy" & <sell>' becomes 'Side buy &amp; sell'; unlike value descriptions, a
            // field description is not checked for null here.
            String description = escapeAmp(thisFieldInfo.getDescription().replaceAll("[\"<>']", ""));
            buffer.append(indent2)
                    .append("<Field").append(separator)

                    .append(indent3).append("tag=\"").append(thisFieldInfo.getTag()).append("\"")
                    .append(separator)

                    .append(indent3).append("name=\"").append(escapeAmp(thisFieldInfo.getName())).append("\"")
                    .append(separator)

                    .append(indent3).append("type=\"").append(getFieldTypeAsString(thisFieldInfo.getDataType())).append("\"")
                    .append(separator)

                    .append(indent3).append("description=\"").append(description).append("\"")
                    .append(separator);

            // The lengthTag attribute is written only for fields that have one.
            String lengthTag = thisFieldInfo.getLengthTag();
            if (lengthTag != null) {
                buffer.append(indent3).append("lengthTag=\"").append(lengthTag).append("\"").append(separator);
            }
            // Aliases
            List aliases = thisFieldInfo.getAliases();

            // The opening Field tag is closed only after all attributes, so Alias and Value
            // elements become its children.
            buffer.append(indent2).append(">").append(separator);

            // A null alias list simply writes no Alias elements.
            if (aliases != null) {
                for (Iterator iterator2 = aliases.iterator(); iterator2.hasNext();) {
                    String thisAlias = (String) iterator2.next();
                    buffer.append(indent2).append("<Alias").append(separator).append(indent3)
                            .append("name=\"").append(escapeAmp(thisAlias)).append("\"").append(separator)

                            .append(indent2).append("/>").append(separator);
                }
            }

            // Values
            Iterator valuesIterator = thisFieldInfo.getValueInfos();
            // The value iterator is copied into a list because only a List can be sorted by
            // Collections.sort.
            List values = new ArrayList();
            while (valuesIterator.hasNext()) {
                values.add(valuesIterator.next());
            }
            Collections.sort(values, new ValueInfoComparator());
            int len = values.size();
            for (int i = 0; i < len; i++) {
                // The cast requires every value the field returns to be a ValueInfo.
                ValueInfo thisValue = (ValueInfo) values.get(i);
                buffer.append(indent2).append("<Value").append(separator)

                        .append(indent3).append("value=\"").append(thisValue.getValue().toString()).append("\"")
                        .append(separator)

                        .append(indent3).append("name=\"").append(escapeAmp(thisValue.getName())).append("\"")
                        .append(separator);
                // A value with no description gets no description attribute at all.
                if (thisValue.getDescription() != null) {
                    buffer.append(indent3).append("description=\"").append(escapeAmp(thisValue.getDescription())).append("\"")
                            .append(separator);
                }
                buffer.append(indent2).append("/>")
                        .append(separator);
            }

            // Close Field tag
            buffer.append(indent2).append("</Field>").append(
                    separator).append(separator);
        }
        // Field Groups
        List groups = dictionary.getFieldGroupInfos().getFieldGroupInfosAsList();
        // Groups are sorted by name, which fixes their order within each of the two passes below.
        Collections.sort(groups, new FieldGroupInfoComparator());

        // output the groups not ending with Body first,
        // then the groups ending with Body
        for (int i = 0; i < 2; ++i) {
            for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
                IFieldGroupInfo group = (IFieldGroupInfo) iterator.next();
                String groupName = group.getName();

                // Pass 0 writes groups whose names do not end in "Body" and pass 1 those that do;
                // sorted Header, NewsBody, Trailer come out as Header, Trailer, then NewsBody.
                if (!(i == 0 && !groupName.endsWith("Body")
                || i == 1 && groupName.endsWith("Body"))) {
                    continue;
                }

                buffer.append(indent2).append("<FieldGroup").append(" name=\"").append(groupName)
                        .append("\" >").append(separator);

                List messageFields = group.getMessageFields();
                for (Iterator iterator2 = messageFields.iterator(); iterator2.hasNext();) {
                    IMessageFieldInfo msgField = (IMessageFieldInfo) iterator2.next();
                    IMessageComponent data = msgField.getData();
                    // A field counts as required only when getRequired returns exactly "true";
                    // "false", null or any other text is treated as optional.
                    boolean required = "true".equals(msgField.getRequired());

                    buffer.append(indent3).append("<MessageField").append(" reference=\"")
                            .append(data.getReference()).append("\"");

                    // Optional fields get a nested Requirements element with required="false";
                    // required fields are written as a self-closing MessageField with no
                    // requirement attribute.
                    if (!required) {
                        buffer.append("><Requirements").append(" required=\"false\"/></MessageField>");
                    } else {
                        buffer.append(" />");
                    }
                    buffer.append(separator);
                }
                buffer.append(indent2).append("</FieldGroup>").append(separator).append(separator);
            }
        }

        // Messages
        List messages = dictionary.getMessageInfos().getMessageInfosAsList();
        Collections.sort(messages, new MessageInfoComparator());
        for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
            IMessageInfo thisMessageInfo = (IMessageInfo) iterator.next();
            // skip the common fields entry
            if ("Common fields".equals(thisMessageInfo.getMsgName())) {
                continue;
            }
            // The cast to MessageInfo is needed for isApplication, so every message in the list
            // must be a MessageInfo.
            buffer.append(indent2).append("<Message").append(" name=\"")
                    .append(thisMessageInfo.getMsgName()).append("\"").append(" type=\"")
                    .append(thisMessageInfo.getMsgType()).append("\"").append(" application=\"")
                    .append(((MessageInfo) thisMessageInfo).isApplication()).append("\" >").append(separator);

            // Message aliases are written as one self-closing element each, and none when the list
            // is null.
            if (thisMessageInfo.getAliases() != null) {
                List aliases = thisMessageInfo.getAliases();
                for (Iterator iterator2 = aliases.iterator(); iterator2.hasNext();) {
                    String thisAlias = (String) iterator2.next();
                    buffer.append(indent3).append("<Alias").append(" name=\"").append(thisAlias).append("\" />")
                            .append(separator);
                }
            }

            // Messages list their groups only by name through referenceID; the group contents are
            // the FieldGroup definitions written earlier.
            List thisGroups = thisMessageInfo.getFieldGroups();
            for (Iterator iterator3 = thisGroups.iterator(); iterator3.hasNext();) {
                IFieldGroupInfo fg = (IFieldGroupInfo) iterator3.next();
                buffer.append(indent3).append("<FieldGroup").append(" referenceID=\"").append(fg.getName()).append("\" />")
                        .append(separator);
            }
            buffer.append(indent2).append("</Message>").append(separator).append(separator);
        }
        buffer.append(indent1).append("</Dictionary>").append(separator);

        return buffer.toString();

    }

    /**
     * Writes an ampersand as its XML entity; null gives "null" as appending it would.
     */
    private static String escapeAmp(Object value) {
        // The replacement "&amp;" has no '$' or '\', so it is inserted literally: "A&B" becomes
        // "A&amp;B".
        return String.valueOf(value).replaceAll("&", "&amp;");
    }

    private String getFieldTypeAsString(int dataType) {
        // Each listed code maps to one fixed type name, with 102 and 104 both giving "String"; any
        // code not listed, such as 0 or 7, gives "Unknown Data Type" rather than an error.
        switch (dataType) {
            case 1:
                return "char";
            case 2:
                return "data";
            case 3:
                return "date";
            case 4:
                return "float";
            case 5:
                return "int";
            case 6:
                return "time";
            case 101:
                return "Currency";
            case 102:
            case 104:
                return "String";
            case 103:
                return "MultipleValueString";
            case 105:
                return "Country";
            case 201:
                return "Boolean";
            case 301:
                return "LocalMktDate";
            case 302:
                return "month-year";
            case 303:
                return "UTCDateOnly";
            case 304:
                return "UTCTimeOnly";
            case 305:
                return "UTCTimestamp";
            case 401:
                return "Amt";
            case 402:
                return "Price";
            case 403:
                return "PriceOffset";
            case 404:
                return "Qty";
            case 405:
                return "Percentage";
            case 501:
                return "day-of-month";
            case 502:
                return "Length";
            case 503:
                return "NumInGroup";
            case 504:
                return "SeqNum";
            default:
                return "Unknown Data Type";

        }
    }

    /**
     * The help text is built in one buffer and sent through the logger at info level instead of
     * standard output.
     */
    public static void usage() {
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer usage = new StringBuffer();
        usage.append("Usage:").append(lineSeparator)
                .append("  -outputDir       the Directory to save the created dictionary file")
                .append(lineSeparator)
                .append("  -repositoryDIr   the Directory containing the repositories to use")
                .append(lineSeparator).append("                   e.g. File Structure:").append(
                        lineSeparator).append("                      repositoryDir").append(
                        "/specificFIXVersionRepository/Components.xml").append(lineSeparator).append(
                        "                      repositoryDir").append(
                        "/specificFIXVersionRepository/Enums.xml").append(lineSeparator).append(
                        "                      repositoryDir").append(
                        "/specificFIXVersionRepository/Fields.xml").append(lineSeparator).append(
                        "                      repositoryDir").append(
                        "/specificFIXVersionRepository/MsgContents.xml").append(lineSeparator)
                .append("                      repositoryDir").append(
                        "/specificFIXVersionRepository/MsgType.xml").append(lineSeparator);

        logger.info(usage.toString());
    }

    /**
     * These three names are the keys looked up in Args by main.
     */
    public static final String ARGS_USAGE = "usage";

    public static final String ARGS_OUTPUT_DIRECTORY = "outputDir";

    public static final String ARGS_REPOSITORY_DIRECTORY = "repositoryDir";

    /**
     * Starting point when ran from the command line.
     *
     * @param argv Args specified by the user.
     */
    public static void main(String[] argv) {
        Args args = new Args(argv);

        // Any value given for the usage argument prints help and skips all processing.
        if (args.getArg(ARGS_USAGE) != null) {
            usage();
            return;
        }

        String fileSeparator = System.getProperty("file.separator");
        // The file separator is appended so a file name can be concatenated directly: with
        // outputDir "out" and a dictionary named "FIX44", the file is "out/fix44.xml" on a system
        // whose separator is '/'.
        String outputDirectory = args.getArg(ARGS_OUTPUT_DIRECTORY) + fileSeparator;
        String repositoryDirectory = args.getArg(ARGS_REPOSITORY_DIRECTORY) + fileSeparator;

        List repositoryDictionaries;
        try {
            // If the repositories cannot be turned into dictionaries, the error is logged and no
            // file is written.
            RepositoryDictionariesFactory repo = new RepositoryDictionariesFactory(
                    repositoryDirectory);
            repositoryDictionaries = repo.getDictionaries();
        } catch (Exception e) {
            logger.error("Unable to create the IDictionaries from the Repositories.", e);
            return;
        }

        // Each dictionary is written on its own; an IOException for one is logged and the loop
        // goes on with the next.
        for (Iterator itr = repositoryDictionaries.iterator(); itr.hasNext();) {
            IDictionary dictionary = (IDictionary) itr.next();
            String name = dictionary.getName();
            logger.info("Processing dictionary " + name);

            try {
                String outputFileName = outputDirectory + name.toLowerCase() + ".xml";
                logger.info("Writing out dictionary " + name + " to " + outputFileName);
                // FileWriter writes with the platform default character encoding and replaces any
                // existing file of that name.
                FileWriter writer = new FileWriter(outputFileName);

                // The finally block closes the writer even when writing fails; an IOException from
                // close is caught by the outer handler as well.
                try {
                    DictionaryXMLGenerator generator = new DictionaryXMLGenerator();
                    writer.write(generator.toXMLFile(dictionary));
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                logger.error("Unable to output the rules for " + name, e);
            }
        }
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked error, so the
     * static field initializers that call this need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
