/*
 * Reads the banner and room XML of one downloaded SKU directory into SkuInfo.SkuBanner and
 * SkuInfo.SkuConfig objects. Both parse methods first fill the result with default image paths
 * under the directory, open the file and parse it with a factory whose external-entity features
 * are switched off. They then walk every skus element for direct sku children whose guid attribute
 * equals the metadata's GUID. Banner entries are handled inline; room entries go through
 * parseRoomNode, which hands each element to one helper by name, and all helpers write into the
 * same SkuConfig. Any I/O or parse failure is rethrown as a RuntimeException after the stream is
 * closed.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * Parses the dfp.xml and room.xml files of a downloaded SKU.
 */
public final class SkuInfoParser {
    @NonNull
    public static String joinPath(String root, String child) {
        // Plain concatenation with no normalizing: ("/sku", "logo.png") gives "/sku/logo.png", a
        // root ending in a slash gives a double slash, and an empty child leaves a trailing slash.
        return root + "/" + child;
    }

    /**
     * @return SKU Field value in SKU Metadata or empty string if fieldName doesn't found.
     */
    public static String getSkuField(SkuMetadata skuMetadata, String fieldName) {
        // TextUtils.equals accepts a null fieldName, which falls through to the empty string like
        // any other unknown name.
        if (TextUtils.equals(fieldName, "skuName")) {
            return skuMetadata.getName();
        } else if (TextUtils.equals(fieldName, "vendor")) {
            return skuMetadata.getVendor();
        }
        return "";
    }

    // Keeps the parser from loading external entities of the downloaded XML.
    private static DocumentBuilderFactory newSecureDocumentBuilderFactory() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // All three features share one try, so if one throws, the ones after it are not set and
        // the factory is still returned.
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
            // The parser doesn't support these features.
        }
        return dbFactory;
    }

    public static SkuInfo.SkuBanner parseDfp(SkuMetadata skuMetadata, File skuDir) {
        // Expects dfp.xml directly inside skuDir; the default image paths resolve against the same
        // directory.
        return parseDfpFile(skuMetadata, skuDir.getPath(), joinPath(skuDir.getPath(), "dfp.xml"));
    }

    public static SkuInfo.SkuBanner parseDfpFile(SkuMetadata skuMetadata, String xmlRootPath, String xmlFilePath) {
        // Defaults are set before parsing, so a missing image entry, or no matching sku at all,
        // still leaves a fixed file name under the root; the product fields keep whatever the
        // constructor gave them.
        SkuInfo.SkuBanner skuBanner = new SkuInfo.SkuBanner(
                joinPath(xmlRootPath, "logo.png"),
                joinPath(xmlRootPath, "try_16to9.jpg"),
                joinPath(xmlRootPath, "try_4to3.jpg"));

        final InputStream fileInputStream;
        // Opened outside the main try so the finally block only closes a stream that exists; a
        // missing file becomes a RuntimeException before any parsing.
        try {
            fileInputStream = new FileInputStream(xmlFilePath);
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntimeException(e);
        }

        try {
            DocumentBuilderFactory dbFactory = newSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fileInputStream);

            doc.getDocumentElement().normalize();

            // getElementsByTagName finds skus elements at any depth, but only their direct sku
            // children are checked; if several sku entries share the GUID, later ones overwrite
            // earlier values.
            NodeList skuList = doc.getElementsByTagName("skus");
            for (int i = 0, skuCount = skuList.getLength(); i < skuCount; ++i) {
                Element skuNode = (Element) skuList.item(i);
                NodeList children = skuNode.getChildNodes();
                for (int j = 0, childrenCount = children.getLength(); j < childrenCount; ++j) {
                    Node childNode = children.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE
                            && childNode.getNodeName().equals("sku")) {
                        Element childElement = (Element) childNode;
                        String guid = childElement.getAttribute("guid");
                        if (guid.equals(skuMetadata.getGuid())) {
                            NodeList subList = childElement.getChildNodes();
                            for (int k = 0, subCount = subList.getLength(); k < subCount; ++k) {
                                Node subNode = subList.item(k);

                                // Only element nodes can be named image or button, so the casts
                                // below never meet whitespace text nodes, whose name is #text.
                                if (subNode.getNodeName().equals("image")) {
                                    Element element = (Element) subNode;
                                    String imgName = element.getAttribute("name");
                                    String imgPath = joinPath(xmlRootPath, element.getAttribute("path"));
                                    // Image names not listed here are ignored and the defaults
                                    // stay.
                                    switch (imgName) {
                                        case "logo":
                                            skuBanner.logoPath = imgPath;
                                            break;
                                        case "try_16to9":
                                            skuBanner.try16to9 = imgPath;
                                            break;
                                        case "try_4to3":
                                            skuBanner.try4to3 = imgPath;
                                            break;
                                    }
                                } else if (subNode.getNodeName().equals("button")) {
                                    Element element = (Element) subNode;
                                    String productName = element.getAttribute("name");
                                    String productGuid = element.getAttribute("action");
                                    switch (productName) {
                                        case "product_right": {
                                            skuBanner.rightProduct = productGuid;
                                            //parse product name
                                            Node productNameNode = element.getChildNodes().item(0);
                                            if (productNameNode != null && productNameNode.getNodeName().equals("title")) {
                                                skuBanner.rightProductNameJson = new PanelDataCenter.DeprecatedLocalizedText(productNameNode).toJson().toString();
                                            }
                                            break;
                                        }
                                        case "product_try_it":
                                            skuBanner.tryItProduct = productGuid;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntimeException(e);
        } finally {
            // Runs on success and failure alike; the banner is returned only when no exception
            // occurred.
            IO.closeQuietly(fileInputStream);
        }
        return skuBanner;
    }

    public static SkuInfo.SkuConfig parseRoom(SkuMetadata skuMetadata, File skuDir) {
        // Expects room.xml directly inside skuDir.
        return parseRoomFile(skuMetadata, skuDir.getPath(), joinPath(skuDir.getPath(), "room.xml"));
    }

    public static SkuInfo.SkuConfig parseRoomFile(SkuMetadata skuMetadata, String xmlRootPath, String xmlFilePath) {
        // Logo, menu and popup images start as fixed file names under the root, so XML image
        // entries only override them; the last two values start as null.
        SkuInfo.SkuConfig roomConfig = new SkuInfo.SkuConfig(
                joinPath(xmlRootPath, "logo.png"),
                joinPath(xmlRootPath, "menu.png"),
                joinPath(xmlRootPath, "menu_popup_n.png"),
                null, null);
        final InputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(xmlFilePath);
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntimeException(e);
        }

        try {
            DocumentBuilderFactory dbFactory = newSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fileInputStream);

            doc.getDocumentElement().normalize();

            NodeList skuList = doc.getElementsByTagName("skus");
            for (int i = 0, skuCount = skuList.getLength(); i < skuCount; ++i) {
                Element skuNode = (Element) skuList.item(i);
                NodeList children = skuNode.getChildNodes();
                for (int j = 0, childrenCount = children.getLength(); j < childrenCount; ++j) {
                    Node childNode = children.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE
                            && childNode.getNodeName().equals("sku")) {
                        Element childElement = (Element) childNode;
                        String guid = childElement.getAttribute("guid");
                        if (guid.equals(skuMetadata.getGuid())) {
                            NodeList subList = childElement.getChildNodes();
                            for (int k = 0, subCount = subList.getLength(); k < subCount; ++k) {
                                Node subNode = subList.item(k);
                                // Every child, text nodes included, goes to parseRoomNode, which
                                // ignores names it does not handle.
                                parseRoomNode(subNode, xmlRootPath, roomConfig, skuMetadata);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntimeException(e);
        } finally {
            IO.closeQuietly(fileInputStream);
        }
        return roomConfig;
    }

    public static void parseRoomButton(@NonNull Node subNode, @NonNull SkuInfo.SkuConfig roomConfig) {
        Element element = (Element) subNode;
        String actionName = element.getAttribute("name");
        String actionGuid = element.getAttribute("action");
        String btnImg = element.getAttribute("image");

        // Written for every button before the name switch, so with several buttons the last one in
        // document order wins. The image attribute is stored as given, not joined to the root as
        // image paths are, and a missing attribute gives the empty string, as DOM getAttribute
        // does.
        roomConfig.paths.roomButtonAction = actionGuid;
        roomConfig.paths.roomButtonImage = btnImg;

        switch (actionName) {
            case "room_promo_icon":
                // Stores the action GUID, not an image path.
                roomConfig.paths.skuRoomPromoIcon = actionGuid;
                break;
            case "product_left": {

                roomConfig.paths.skuLeftProduct = actionGuid;
                Node productNameNode = element.getChildNodes().item(0);
                if (productNameNode != null && productNameNode.getNodeName().equals("title")) {
                    roomConfig.paths.skuLeftProductNameJson =
                            new PanelDataCenter.DeprecatedLocalizedText(productNameNode).toJson().toString();
                }
                break;
            }
            case "product_right": {
                roomConfig.paths.skuRightProduct = actionGuid;
                Node productNameNode = element.getChildNodes().item(0);
                if (productNameNode != null && productNameNode.getNodeName().equals("title")) {
                    roomConfig.paths.skuRightProductNameJson =
                            new PanelDataCenter.DeprecatedLocalizedText(productNameNode).toJson().toString();
                }
                break;
            }
        }
    }

    public static void parseColorReference(@NonNull Node subNode, @NonNull String xmlRootPath, @NonNull SkuInfo.SkuConfig roomConfig) {
        Element element = (Element) subNode;
        String colorId = element.getAttribute("id");
        String thumbPath = joinPath(xmlRootPath, element.getAttribute("thumbnail"));

        // Keyed by the id attribute, so a repeated id keeps only the last thumbnail; a missing
        // thumbnail attribute leaves the root followed by a slash.
        roomConfig.paths.colorReferenceIdToThumbnailPath.put(colorId, thumbPath);
    }

    public static void parseDisplayColor(@NonNull Node subNode, @NonNull SkuInfo.SkuConfig roomConfig) {
        Element element = (Element) subNode;
        String itemGuid = element.getAttribute("item_guid");
        String colorList = element.getAttribute("color_list");

        // The color_list string is stored unparsed in the item's subtitle field.
        roomConfig.getOrCreateItem(itemGuid).subtitle = colorList;
    }

    public static void parseImage(@NonNull Node subNode, @NonNull String xmlRootPath, @NonNull SkuInfo.SkuConfig roomConfig) {
        Element element = (Element) subNode;
        String imgName = element.getAttribute("name");
        String imgPath = joinPath(xmlRootPath, element.getAttribute("path"));

        switch (imgName) {
            case "logo":
                roomConfig.paths.skuLogoPath = imgPath;
                break;
            case "logo_square":
                roomConfig.paths.skuLogoSquarePath = imgPath;
                break;
            case "menu":
                roomConfig.paths.skuMenuPath = imgPath;
                break;
            case "menu_popup_n":
                roomConfig.paths.skuMenuPopupPath = imgPath;
                break;
            // Per-item thumbnails go into the item for item_guid, in its name field here and its
            // title field for the indexed kind, not into paths.
            case "item_thumbnail": {
                String itemGuid = element.getAttribute("item_guid");
                roomConfig.getOrCreateItem(itemGuid).name = imgPath;
                break;
            }
            case "item_thumbnail_indexed": {
                String itemGuid = element.getAttribute("item_guid");
                roomConfig.getOrCreateItem(itemGuid).title = imgPath;
                break;
            }
            case "sku_thumbnail":
                roomConfig.paths.skuThumbnailPath = imgPath;
                break;
        }
    }

    public static void parseInput(@NonNull Node subNode, @NonNull SkuInfo.SkuConfig roomConfig) {
        Element element = (Element) subNode;
        String inputName = element.getAttribute("name");
        String itemGuid = element.getAttribute("item_guid");
        String isHidden = element.getAttribute("hidden");

        // Boolean.parseBoolean returns true only for "true" in any letter case: hidden="TRUE"
        // gives true, while "1", "yes" or a missing attribute give false. Each slider name sets a
        // different item field, and the names differ, so at most one branch runs per element.
        if ("item_intensity_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).inEditMode = Boolean.parseBoolean(isHidden);
        if ("item_radius_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).inLiveMode = Boolean.parseBoolean(isHidden);
        if ("item_hidden_intensity_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).featured = Boolean.parseBoolean(isHidden);
        if ("item_shine_intensity_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).preview = Boolean.parseBoolean(isHidden);
        if ("item_ombre_lineoffset_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).sample = Boolean.parseBoolean(isHidden);
        if ("item_ombre_range_slider".equals(inputName))
            roomConfig.getOrCreateItem(itemGuid).order = Boolean.parseBoolean(isHidden);
    }

    public static void parseText(@NonNull Node subNode, @NonNull SkuInfo.SkuConfig roomConfig, @NonNull SkuMetadata skuMetadata) {
        Element element = (Element) subNode;
        String labelName = element.getAttribute("name");
        switch (labelName) {
            // Maps a subitem GUID to the value attribute; a repeated subitem_guid keeps the last
            // value.
            case "template_guid": {
                String itemGuid = element.getAttribute("subitem_guid");
                String collageGuid = element.getAttribute("value");
                roomConfig.paths.subItemToCollage.put(itemGuid, collageGuid);
                break;
            }
            case "item_name": {
                String itemGuid = element.getAttribute("item_guid");
                String nameJson = element.getAttribute("value");
                // The value is stored unparsed, in the thumbnail field for item_name and the
                // templateId field for item_long_name.
                roomConfig.getOrCreateItem(itemGuid).thumbnail = nameJson;
                break;
            }
            case "item_long_name": {
                String itemGuid = element.getAttribute("item_guid");
                String nameJson = element.getAttribute("value");
                roomConfig.getOrCreateItem(itemGuid).templateId = nameJson;
                break;
            }
            case "menu": {
                // path names a metadata field, not a file: path="vendor" stores the SKU's vendor,
                // path="skuName" its name, and anything else the empty string.
                String fieldName = element.getAttribute("path");
                roomConfig.paths.skuMenuThumb = getSkuField(skuMetadata, fieldName);
                break;
            }
            case "menu_popup_n": {
                String fieldName = element.getAttribute("path");
                roomConfig.paths.skuMenuPopupNThumb = getSkuField(skuMetadata, fieldName);
                break;
            }
        }
    }

    public static void parseRoomNode(@NonNull Node node,
                                     @NonNull String xmlRootPath,
                                     @NonNull SkuInfo.SkuConfig roomConfig,
                                     @NonNull SkuMetadata skuMetadata) {
        // Text, comment and other unmatched nodes fall to the default branch, so the helpers,
        // which cast to Element, only get elements with these names.
        switch (node.getNodeName()) {
            case "button":
                parseRoomButton(node, roomConfig);
                break;
            case "color_reference":
                parseColorReference(node, xmlRootPath, roomConfig);
                break;
            case "display_color":
                parseDisplayColor(node, roomConfig);
                break;
            case "image":
                parseImage(node, xmlRootPath, roomConfig);
                break;
            case "input":
                parseInput(node, roomConfig);
                break;
            case "text":
                parseText(node, roomConfig, skuMetadata);
                break;
            default:
                break;
        }
    }
}
