/*
 * Generates one Java class per message. A class whose parent is named exactly C2Request goes to
 * msg/requests and one whose parent is C2Notification goes to msg/notifications. Each is filled
 * from its own template by replacing MSG_NAME with the class name.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIClass;

public class MessageCreator extends AbstractCreator {

        public static void createMessageFromTemplate(Path projectDir, XMIClass messageClass) {
            String messageName = messageClass.getName();
            Path msgRoot = Paths.get(projectDir.toString() + "/src/main/java/msg");

            // Classes with no parent, or with any other parent name, produce no file and no error.
            if(messageClass.getParent() != null) {
                // Matching here is by exact parent name, while ComponentCreator's port check only
                // tests whether the parent name contains Request or Notification.
                if(messageClass.getParent().getName().equals("C2Request")) {
                    Path requestRoot = Paths.get(msgRoot + "/requests");

                    FileUtil.createNewJavaFile(requestRoot, messageName,
                            createJavaCodeFromTemplateForRequest(messageClass));
                } else if(messageClass.getParent().getName().equals("C2Notification")) {
                    Path notificationRoot = Paths.get(msgRoot + "/notifications");

                    FileUtil.createNewJavaFile(notificationRoot, messageName,
                            createJavaCodeFromTemplateForNotification(messageClass));
                }
            }
        }


        /**
         * The template path is built on each call; the request and notification generators differ
         * only in their template file.
         */
        private static String createJavaCodeFromTemplateForRequest(XMIClass messageClass){
            Path reqTemplatePath =
                    Paths.get(templateFolderPath + "/msg/RequestTemplate.template");

            List<String> templateText = FileUtil.getFileContentsAsStringList(reqTemplatePath);

            return templateText
                    .stream()
                    .map(template -> template.replace("MSG_NAME", messageClass.getName()))
                    .collect(Collectors.joining("\n"));
        }

        private static String createJavaCodeFromTemplateForNotification(XMIClass messageClass){
            Path notificationTemplatePath =
                    Paths.get(templateFolderPath + "/msg/NotificationTemplate.template");

            List<String> templateText = FileUtil.getFileContentsAsStringList(notificationTemplatePath);

            return templateText
                    .stream()
                    .map(template -> template.replace("MSG_NAME", messageClass.getName()))
                    .collect(Collectors.joining("\n"));
        }
}
